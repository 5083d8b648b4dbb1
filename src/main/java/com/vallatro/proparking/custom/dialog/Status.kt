/*
 * Pairs one of four integer status codes with an optional message, and gives a factory method for
 * each code.
 */
package com.vallatro.proparking.custom.dialog

data class Status(val status: Int, val message: String?) {

    /**
     * The codes run from 0 to 3; as a data class, two Status values with the same code and message
     * are equal.
     */
    companion object {
        const val SUCCESS = 0
        const val ERROR = 1
        const val LOADING = 2
        const val NONE = 3

        fun success(msg: String? = null): Status {
            return Status(SUCCESS, msg)
        }

        fun error(msg: String? = null): Status {
            return Status(ERROR, msg)
        }

        fun loading(msg: String? = null): Status {
            return Status(LOADING, msg)
        }

        /**
         * NONE never carries a message.
         */
        fun none(): Status {
            return Status(NONE, null)
        }
    }
}
