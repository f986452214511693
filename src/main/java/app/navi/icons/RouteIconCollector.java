/*
 * Maps one route link, given as a flag word in id and an array of items whose name fields hold
 * eight-digit codes, to an ordered list of drawable resource ids. Three flags are read once from
 * the id bits and gate groups of code checks, while other groups run for every link. Each code
 * gets its own full pass over items, so the output follows the order of the checks below rather
 * than the order of items. A code present several times adds its id once per occurrence, so ids
 * can repeat. The class keeps no state between calls.
 */
package app.navi.icons;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

/**
 * Holds only a static method, so callers need no instance.
 */
public class RouteIconCollector {

    // Returns drawable resource ids chosen from the link's flag bits and the codes of its items.
    public static ArrayList<Integer> collectIconResIds(YNNaviWrapper.LinkList linkList) {
        // The method always returns this list and never null; it is empty when no tested bit is
        // set and no code matches.
        ArrayList<Integer> resIds = new ArrayList<>();

        // linkList must be non-null because id is read without a check. Bit value 1 sets isLeft,
        // which the left group below clears on any match so the fallback left id is skipped.
        boolean isLeft = (linkList.id & 1) == 1;
        // isRight is true for either bit value 4 or bit value 131072, but the trailing right id
        // near the end tests bit 4 alone, so the two bits can give different lists.
        boolean isRight = (linkList.id & 4) == 4 || (linkList.id & 131072) == 131072;
        // The same bit test is repeated just before the final arrow id, so the flag and that test
        // always agree.
        boolean isArrow = (linkList.id & 16384) == 16384;

        // A non-null empty array takes the main path and differs from null only when bit 131072 is
        // set without bit 4: null then yields the right id and an empty array yields nothing.
        YNNaviWrapper.LinkInfo[] linkInfoArr = linkList.items;
        // With no items only the flags decide, giving at most three ids in the order left, right,
        // arrow; for example id 16385 (1 plus 16384) yields [2131231966, 2131231964].
        if (linkInfoArr == null) {
            if (isLeft) {
                resIds.add(2131231966);
            }
            if (isRight) {
                resIds.add(2131231968);
            }
            if (isArrow) {
                resIds.add(2131231964);
            }
            return resIds;
        }

        // Eight left codes are tried in a fixed order; every match adds its own id and clears
        // isLeft, and several different left codes can each add an id.
        if (isLeft) {
            // Each element must be non-null since its name is read; a null name just fails to
            // match because equals is called on the literal.
            for (YNNaviWrapper.LinkInfo linkInfo : linkList.items) {
                if ("51010130".equals(linkInfo.name)) {
                    resIds.add(2131231604);
                    isLeft = false;
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo2 : linkList.items) {
                if ("51010020".equals(linkInfo2.name)) {
                    resIds.add(2131231605);
                    isLeft = false;
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo3 : linkList.items) {
                if ("51010050".equals(linkInfo3.name)) {
                    resIds.add(2131231606);
                    isLeft = false;
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo4 : linkList.items) {
                if ("51010010".equals(linkInfo4.name)) {
                    resIds.add(2131231609);
                    isLeft = false;
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo5 : linkList.items) {
                if ("51010040".equals(linkInfo5.name)) {
                    resIds.add(2131231610);
                    isLeft = false;
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo6 : linkList.items) {
                if ("51010070".equals(linkInfo6.name)) {
                    resIds.add(2131231611);
                    isLeft = false;
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo7 : linkList.items) {
                if ("51010120".equals(linkInfo7.name)) {
                    resIds.add(2131231615);
                    isLeft = false;
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo8 : linkList.items) {
                // This code maps to the same id as the fallback below, and since it clears isLeft
                // the link gets that id once, not twice.
                if ("51010000".equals(linkInfo8.name)) {
                    resIds.add(2131231966);
                    isLeft = false;
                }
            }
        }
        // Still true here only when bit 1 is set and none of the eight left codes matched; for
        // example id 1 with items [51010020] gives 2131231605 and no fallback.
        if (isLeft) {
            resIds.add(2131231966);
        }
        // This group runs whatever the flags are, adding one id per matching item in this fixed
        // code order.
        for (YNNaviWrapper.LinkInfo linkInfo9 : linkList.items) {
            if ("21030010".equals(linkInfo9.name)) {
                resIds.add(2131231620);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo10 : linkList.items) {
            if ("21030020".equals(linkInfo10.name)) {
                resIds.add(2131231621);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo11 : linkList.items) {
            if ("21030030".equals(linkInfo11.name)) {
                resIds.add(2131231622);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo12 : linkList.items) {
            if ("21030040".equals(linkInfo12.name)) {
                resIds.add(2131231623);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo13 : linkList.items) {
            if ("21030050".equals(linkInfo13.name)) {
                resIds.add(2131231624);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo14 : linkList.items) {
            if ("21030060".equals(linkInfo14.name)) {
                resIds.add(2131231625);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo15 : linkList.items) {
            if ("21030070".equals(linkInfo15.name)) {
                resIds.add(2131231626);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo16 : linkList.items) {
            if ("21030140".equals(linkInfo16.name)) {
                resIds.add(2131231627);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo17 : linkList.items) {
            if ("21030150".equals(linkInfo17.name)) {
                resIds.add(2131231631);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo18 : linkList.items) {
            if ("21030180".equals(linkInfo18.name)) {
                resIds.add(2131231628);
            }
        }
        for (YNNaviWrapper.LinkInfo linkInfo19 : linkList.items) {
            if ("21030190".equals(linkInfo19.name)) {
                resIds.add(2131231629);
            }
        }
        // Checked only when bit 4 or bit 131072 is set; unlike the left group, matches here do not
        // stop the trailing bit-4 id from being added.
        if (isRight) {
            for (YNNaviWrapper.LinkInfo linkInfo20 : linkList.items) {
                if ("11020020".equals(linkInfo20.name)) {
                    resIds.add(2131231641);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo21 : linkList.items) {
                if ("11020040".equals(linkInfo21.name)) {
                    resIds.add(2131231642);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo22 : linkList.items) {
                if ("11020030".equals(linkInfo22.name)) {
                    resIds.add(2131231645);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo23 : linkList.items) {
                if ("11020070".equals(linkInfo23.name)) {
                    resIds.add(2131231643);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo24 : linkList.items) {
                if ("11090010".equals(linkInfo24.name)) {
                    resIds.add(2131231647);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo25 : linkList.items) {
                if ("11090030".equals(linkInfo25.name)) {
                    resIds.add(2131231648);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo26 : linkList.items) {
                if ("11090080".equals(linkInfo26.name)) {
                    resIds.add(2131231646);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo27 : linkList.items) {
                if ("11060020".equals(linkInfo27.name)) {
                    resIds.add(2131231635);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo28 : linkList.items) {
                if ("11100010".equals(linkInfo28.name)) {
                    resIds.add(2131231649);
                }
            }
        }
        // Only with bit 16384; these two codes add distinct ids, placed before the flag-free check
        // that follows.
        if (isArrow) {
            for (YNNaviWrapper.LinkInfo linkInfo29 : linkList.items) {
                if ("11030110".equals(linkInfo29.name)) {
                    resIds.add(2131231675);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo30 : linkList.items) {
                if ("11030010".equals(linkInfo30.name)) {
                    resIds.add(2131231674);
                }
            }
        }
        // Runs regardless of flags.
        for (YNNaviWrapper.LinkInfo linkInfo31 : linkList.items) {
            if ("21030490".equals(linkInfo31.name)) {
                resIds.add(2131231965);
            }
        }
        // Second right group: all seventeen codes map to the same id, one entry per matching item,
        // so the list can hold that id several times.
        if (isRight) {
            for (YNNaviWrapper.LinkInfo linkInfo32 : linkList.items) {
                if ("11010080".equals(linkInfo32.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo33 : linkList.items) {
                if ("11040010".equals(linkInfo33.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo34 : linkList.items) {
                if ("11040020".equals(linkInfo34.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo35 : linkList.items) {
                if ("11060070".equals(linkInfo35.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo36 : linkList.items) {
                if ("11080010".equals(linkInfo36.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo37 : linkList.items) {
                if ("11080130".equals(linkInfo37.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo38 : linkList.items) {
                if ("11080160".equals(linkInfo38.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo39 : linkList.items) {
                if ("11080490".equals(linkInfo39.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo40 : linkList.items) {
                if ("11080540".equals(linkInfo40.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo41 : linkList.items) {
                if ("11080590".equals(linkInfo41.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo42 : linkList.items) {
                if ("11090040".equals(linkInfo42.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo43 : linkList.items) {
                if ("11090050".equals(linkInfo43.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo44 : linkList.items) {
                if ("11110040".equals(linkInfo44.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo45 : linkList.items) {
                if ("11140130".equals(linkInfo45.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo46 : linkList.items) {
                if ("11140160".equals(linkInfo46.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo47 : linkList.items) {
                if ("11140190".equals(linkInfo47.name)) {
                    resIds.add(2131231968);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo48 : linkList.items) {
                if ("11140200".equals(linkInfo48.name)) {
                    resIds.add(2131231968);
                }
            }
        }
        // Tests bit 4 only, not isRight, so bit 131072 alone adds nothing here; id 4 with items
        // [11040010] yields 2131231968 twice, while id 131072 with the same items yields it once.
        if ((linkList.id & 4) == 4) {
            resIds.add(2131231968);
        }
        // Eight arrow codes, all mapped to one id, each match adding its own entry.
        if (isArrow) {
            for (YNNaviWrapper.LinkInfo linkInfo49 : linkList.items) {
                if ("11030040".equals(linkInfo49.name)) {
                    resIds.add(2131231964);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo50 : linkList.items) {
                if ("11030120".equals(linkInfo50.name)) {
                    resIds.add(2131231964);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo51 : linkList.items) {
                if ("11030150".equals(linkInfo51.name)) {
                    resIds.add(2131231964);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo52 : linkList.items) {
                if ("11030160".equals(linkInfo52.name)) {
                    resIds.add(2131231964);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo53 : linkList.items) {
                if ("11020080".equals(linkInfo53.name)) {
                    resIds.add(2131231964);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo54 : linkList.items) {
                if ("11020170".equals(linkInfo54.name)) {
                    resIds.add(2131231964);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo55 : linkList.items) {
                if ("12010120".equals(linkInfo55.name)) {
                    resIds.add(2131231964);
                }
            }
            for (YNNaviWrapper.LinkInfo linkInfo56 : linkList.items) {
                if ("12050020".equals(linkInfo56.name)) {
                    resIds.add(2131231964);
                }
            }
        }
        // Same test as isArrow, so whenever that flag is set this id ends the list after any
        // copies added above; with no arrow code matched it appears exactly once.
        if ((linkList.id & 16384) == 16384) {
            resIds.add(2131231964);
        }
        // For example id 5 (bits 1 and 4) with items [51010020, 21030010] returns [2131231605,
        // 2131231620, 2131231968]: the left match suppresses the fallback, 21030010 needs no flag,
        // and bit 4 appends the right id.
        return resIds;
    }

}
