package jp.co.weltalin.android.apps.navi.voiceoperation;

/**
 * Enum of seven voice-operation domain labels, each storing the same text as its constant name.
 */
enum VoiceOperationDomain {

    NAVI("NAVI"),
    FIND("FIND"),
    MAP("MAP"),
    ACTION("ACTION"),
    AUDIO("AUDIO"),
    SAY("SAY"),
    CLOCK("CLOCK");

    final String domain;

    VoiceOperationDomain(final String domain) {
        this.domain = domain;
    }
}
