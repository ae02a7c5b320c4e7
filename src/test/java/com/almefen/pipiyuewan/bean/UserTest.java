package com.almefen.pipiyuewan.bean;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The online-user list finds a user with a User holding only the uid or only the typed user number
 * (indexOf), so equality must match on either key and not on two unset ones.
 */
public class UserTest {

    private static User user(long uid, long userNum) {
        User u = new User(uid);
        u.setUserNum(userNum);
        return u;
    }

    @Test
    public void listLookupMatchesByUidOrUserNum() {
        List<User> online = Arrays.asList(user(11, 1001), user(12, 1002), user(13, 1003));
        assertEquals(1, online.indexOf(new User(12)));
        User byNum = new User();
        byNum.setUserNum(1003);
        assertEquals(2, online.indexOf(byNum));
        assertEquals(-1, online.indexOf(new User(99)));
        assertEquals(-1, Arrays.asList(new User(), new User(5)).indexOf(new User()));
    }
}
