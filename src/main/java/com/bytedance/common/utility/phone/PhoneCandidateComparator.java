/*
 * Orders phone candidates by their number string and places null candidates after non-null ones.
 */
package com.bytedance.common.utility.phone;

import java.util.Comparator;

final class PhoneCandidateComparator implements Comparator<PhoneNumberUtil.PhoneCandidate> {
    @Override
    public int compare(PhoneNumberUtil.PhoneCandidate first, PhoneNumberUtil.PhoneCandidate second) {
        return this.compareCandidates(first, second);
    }

    public int compareCandidates(PhoneNumberUtil.PhoneCandidate first, PhoneNumberUtil.PhoneCandidate second) {
        int result;
        // A null first yields 1, and otherwise a null second yields -1; two non-null candidates
        // compare lexicographically, so "+86..." sorts before "13...".
        if(first == null) {
            result = 1;
        }
        else if(second == null) {
            result = -1;
        }
        else {
            result = first.number.compareTo(second.number);
        }

        return result;
    }
}
