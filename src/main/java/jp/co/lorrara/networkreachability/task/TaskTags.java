/*
 * Holds one shared string constant, tag, for the task package.
 */
package jp.co.lorrara.networkreachability.task;

public final class TaskTags {

    public static final String tag = "e";
}
