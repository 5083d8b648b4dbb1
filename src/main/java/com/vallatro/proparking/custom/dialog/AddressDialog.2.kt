package com.vallatro.proparking.custom.dialog

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the province asset into beans. Each bean keeps its JSON object so getCityList can read
 * its "children". Any JSONException makes the whole result null rather than a partial list.
 */
private fun Context.getProvinceList(): List<AddressBean>? {
    return try {
        val assetsString = getAssetsString("province_code.json")
        val jsonArray = JSONArray(assetsString)
        (0 until jsonArray.length()).map {
            val jsonObject = jsonArray.getJSONObject(it)
            AddressBean(jsonObject.getString("value"), jsonObject.getString("label"), jsonObject)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

/**
 * A null province gives null. A missing "children" key or a malformed entry also gives null.
 */
private fun getCityList(province: JSONObject?): List<AddressBean>? {
    if (province == null) return null
    return try {
        val jsonArray = province.getJSONArray("children")
        (0 until jsonArray.length()).map {
            val jo = jsonArray.getJSONObject(it)
            AddressBean(jo.getString("value"), jo.getString("label"), jo)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

private fun getAreaList(city: JSONObject?): List<AddressBean>? {
    if (city == null) return null
    return try {
        val jsonArray = city.getJSONArray("children")
        (0 until jsonArray.length()).map {
            val jo = jsonArray.getJSONObject(it)
            // Areas are the last level, so no JSON object is kept for them.
            AddressBean(jo.getString("value"), jo.getString("label"), null)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

@Suppress("SameParameterValue")
private fun Context.getAssetsString(fileName: String): String? {
    return try {
        val assets = assets
        val inputStream = assets.open(fileName)
        val outputStream = ByteArrayOutputStream()
        val bytes = ByteArray(512)
        var len = -1
        // read returns -1 at end of stream, so the loop stops on anything not positive.
        while (inputStream.read(bytes).also { len = it } > 0) {
            outputStream.write(bytes, 0, len)
        }
        outputStream.close()
        inputStream.close()
        // Decodes the bytes with the platform default charset.
        outputStream.toString()
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}
