/*
 * Looks up a parameter's display name and allowed range from a fixed table of "id#name#min#max"
 * entries. setIndex selects an entry, and the getters return its cached values, or defaults when
 * no entry matched.
 */
package com.example.thinktec.mutipleactivities;

class ParaChecking {
    int paraCnt = 4;
    int usedParaId;
    String[] paraArr = {"12#X轴偏移量#-90#90",
            "13#Y轴偏移量#-90#90",
            "14#Z轴偏移量#-90#90",
            "16#倾角阀值#0#90"};

    String paraName;
    int maxValue;
    int minValue;

    public ParaChecking() {
        usedParaId = -1;
    }

    /**
     * On a match, this caches the name and range and returns the entry's position in paraArr.
     * Without a match it returns -1, and the getters fall back to "" and -1.
     */
    public int setIndex(int paraId) {
        String[] idStr;
        int localId;

        // Reset first, so a failed lookup hides the previous match from the getters, although the
        // cached fields keep their old values.
        usedParaId = -1;

        for (int i = 0; i < paraCnt; i++) {
            idStr = paraArr[i].split("#");
            if (idStr.length < 4) {
                // An entry with fewer than four fields ends the search, and the method returns -1.
                break;
            }

            // Example: setIndex(13) matches the entry at i = 1, caches min -90 and max 90, and
            // returns 1.
            localId = Integer.valueOf(idStr[0]);
            if (localId == paraId) {
                usedParaId = localId;
                paraName = idStr[1];
                minValue = Integer.valueOf(idStr[2]);
                maxValue = Integer.valueOf(idStr[3]);
                return i;
            }
        }

        return (-1);
    }

    public String getParaName() {
        if (usedParaId != -1) {
            return paraName;
        } else {
            return "";
        }
    }

    public int getMaxValue() {
        if (usedParaId != -1) {
            return maxValue;
        } else {
            return -1;
        }
    }

    public int getMinValue() {
        if (usedParaId != -1) {
            return minValue;
        } else {
            return -1;
        }
    }

    public int getUsedParaId(){
        return usedParaId;
    }
}
