/*
 * Builds a list of placeholder friends for debugging from a fixed comma-separated list of names.
 * Each name gets a User with the same placeholder avatar path and an ID counting up from 1 in list
 * order. Each User is wrapped in a Friend, and the list is then sorted by name.
 */
package com.anchorfree.kaboom.util;

import com.anchorfree.kaboom.core.pojo.Friend;
import com.anchorfree.kaboom.core.pojo.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DebugContactsUtils {
    public static List<Friend> populateFriends() {
        // Every name but the last ends in a non-breaking space. trim removes only characters up to
        // U+0020, so that trailing U+00A0 stays in the stored names.
        String names = "Silas Beatrice \u00a0,Ernestina Michelin \u00a0,Maricruz Michalak \u00a0,Tam Tonkin \u00a0,Dania Vanhook \u00a0,Kiyoko Wilburn \u00a0,Racheal Lazar \u00a0,Vernita Heimer \u00a0,Les Sambrano \u00a0,Stephnie Relyea \u00a0,Winnifred Kubiak \u00a0,Eladia Osornio \u00a0,Camie Willcutt \u00a0,Celinda Lucy \u00a0,Dotty Weil \u00a0,Mai Kennedy \u00a0,Beata Stayer \u00a0,Trudie Roff \u00a0,Tanja Ratliff \u00a0,Constance Bloom \u00a0,Lavonne Markham \u00a0,Waneta Ector \u00a0,Joshua Rogerson \u00a0,Greta Hylton \u00a0,Lisbeth Gorecki \u00a0,Onie Hanneman \u00a0,Teressa Mohamed \u00a0,Lawanna Pippin \u00a0,Bunny Lockett \u00a0,Ardella Silvernail \u00a0,Lajuana Hallberg \u00a0,Werner Brockington \u00a0,Ardell Dresel \u00a0,Wilton Mcqueeney \u00a0,Ambrose Salido \u00a0,Roxanna Nazario \u00a0,Elsie Bultman \u00a0,Granville Bunkley \u00a0,Conception Counce \u00a0,Eloise Chumbley \u00a0,Fumiko Meriwether \u00a0,Golden Groce \u00a0,Kayleigh Poplin \u00a0,Gloria Hagwood \u00a0,Jesse Smullen \u00a0,Regenia Ruggiero \u00a0,Dayle Seidell \u00a0,Danae Kretschmer \u00a0,Rod Perales \u00a0,#Rod Perales \u00a0,1Rod Perales \u00a0,@Rod Perales \u00a0,Jammie Rahaim";
        List<Friend> result = new ArrayList<>();
        int id = 1;
        for (String str : names.split(",")) {
            User mockUser = new User();
            mockUser.setAvatar("/placeholder_avatar");
            mockUser.setName(str.trim());
            // IDs follow the order of the source list, so after sorting they no longer ascend; for
            // example, ID 1 is not first.
            mockUser.setId(id++);

            Friend friend = new Friend();
            friend.setUser(mockUser);
            result.add(friend);
        }
        // compareTo is case-sensitive and compares char values. The entries starting with '#'
        // (35), '1' (49) and '@' (64) therefore sort before any name starting with an uppercase
        // letter (65 and up).
        Collections.sort(result, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return lhs.getUser().getName().compareTo(rhs.getUser().getName());
            }
        });
        return result;
    }
}
