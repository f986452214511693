/*
 * Wraps a Command and serializes it as a JSON object whose single "command" key holds the
 * command's command value.
 */
package app.command

import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.command.Command
import org.json.JSONObject

public data class CommandParams( public val command: Command )
{
    public fun toJson(): String
    {
        val json = JSONObject()
        json.put( "command", command.command )
        return json.toString()
    }
}
