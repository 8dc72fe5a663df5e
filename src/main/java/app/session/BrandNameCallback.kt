/*
 * Handles the result of a WebView script evaluation. It unwraps the brand name and logo from the
 * result and saves the trimmed name under "brand_name" in the activity's preferences. It then
 * applies the name and logo to the activity. A blank name, or any parse or cast failure, is
 * ignored silently and changes nothing.
 */
package app.session

import android.webkit.ValueCallback

import com.ralredex.samm.MainActivity

import org.json.JSONObject
import org.json.JSONTokener

class BrandNameCallback(private val activity: MainActivity) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val result = value
        val flags = MainActivity.DEFAULT_FLAGS
        try {
            // The script result is a JSON string literal that itself holds a JSON object.
            val decoded: Any = JSONTokener(result).nextValue()
            // The cast throws if the script produced a non-string value such as an object or null
            // literal; the catch below absorbs it.
            val payload = decoded as String
            val json = JSONObject(payload)
            val rawName = json.optString("name")
            val name = rawName.trim()
            // Empty or whitespace-only names are skipped, so no blank brand is ever stored or
            // applied.
            if (name.length != 0) {
                val logo = json.optString("logo")
                val prefs = activity.prefs
                val editor = prefs.store.edit()
                editor.putString("brand_name", name)
                // apply writes asynchronously, and applyBrand below does not wait for the write to
                // finish.
                editor.apply()
                activity.applyBrand(name, logo)
            }
        } catch (e: Exception) {}
    }
}
