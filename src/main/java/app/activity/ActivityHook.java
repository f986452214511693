/*
 * Hook driven by activity attach, pause, resume and detach, and given a StateSaver on attach and
 * on resume.
 */
package app.activity;

public interface ActivityHook {

    void attach(StateSaver stateSaver);

    void detach();

    void pause();

    void resume(StateSaver stateSaver);
}
