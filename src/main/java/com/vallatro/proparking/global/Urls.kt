/*
 * Fixed addresses for the service and privacy pages, held as compile-time constants.
 */
package com.vallatro.proparking.global

interface Urls {

    companion object {
        const val service = "http://www.parking-site.example/parkh5/car/page/service.html"
        const val policy = "http://www.parking-site.example/parkh5/car/page/privacy.html"
    }

}
