/*
 * Callback contract: receives an info JSON object and returns a JSON object.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

interface GetInfoListener {

    fun onGetInfo(info: JSONObject): JSONObject
}
