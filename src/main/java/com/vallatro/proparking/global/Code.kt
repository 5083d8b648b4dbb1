/*
 * Groups two distinct integer constants, 1 and 2, in the interface's companion.
 */
package com.vallatro.proparking.global

interface Code {
    companion object {
        const val MOVE_CAR = 1
        const val ANTI_LOSE = 2
    }

}
