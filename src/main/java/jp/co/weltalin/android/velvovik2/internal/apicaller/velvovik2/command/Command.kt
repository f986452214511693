/*
 * Maps each command constant to its lowercase string, held in command.
 */
package jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.command

enum class Command(val command: String) {
    Terminate("terminate"),
    Close("close");
}
