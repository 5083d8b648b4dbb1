/*
 * Key names held as string constants; each must stay unique so no two entries collide.
 */
package com.vallatro.proparking.global

interface SpKey {

    companion object {

        const val IGNORE = "ignore"
        const val USER_ID = "user_id"
        const val POLICY = "policy"
        const val TOKEN = "token"
        const val PHONE = "phone"
    }

}
