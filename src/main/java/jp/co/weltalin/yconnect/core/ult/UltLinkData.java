package jp.co.weltalin.yconnect.core.ult;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of links of a sign-in screen for the view/click log: the section id (sid) and its
 * links, each a link name (slk) and a position (pos).
 */
public class UltLinkData {

    /** One link: its name and position. */
    public static class SlkPos {
        private final String slk;
        private final String pos;

        public SlkPos(String slk, String pos) {
            this.slk = slk;
            this.pos = pos;
        }

        public String getSlk() {
            return slk;
        }

        public String getPos() {
            return pos;
        }

        public String getKey() {
            return slk;
        }

        public String getValue() {
            return pos;
        }
    }

    private final String sid;
    private final List<SlkPos> slkPosList = new ArrayList<>();

    public UltLinkData(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public String getLinkId() {
        return sid;
    }

    public List<SlkPos> getSlkPosList() {
        return slkPosList;
    }

    public void addLink(String slk, String pos) {
        slkPosList.add(new SlkPos(slk, pos));
    }

    public void addParam(String slk, String pos) {
        addLink(slk, pos);
    }

    public void add(String slk, String pos) {
        addLink(slk, pos);
    }
}
