/*
 * Exercises the two local stores from DataManagerImpl through their Rx observables, each read with
 * toBlocking().first(). In the user store, login state follows the saved uid, and logout sets the
 * uid back to "0". In the city store, a save replaces the whole list. City writes land
 * asynchronously, so reads wait until the expected size appears.
 */
package com.yn.oblerex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.data.local.CityStore;
import com.yn.oblerex.data.local.UserStore;
import com.yn.oblerex.data.local.db.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The user store (logged in while a uid other than "0" is kept) and the city store (a save
 * replaces the whole list).
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest extends AppTestCase {

    @Test
    public void logoutLeavesTheUserStoreLoggedOut() {
        UserStore store = new DataManagerImpl().getCacheStore();
        store.saveUid("42");
        // Saving any uid other than "0" is enough for isLoggedIn to report true.
        assertTrue(store.isLoggedIn().toBlocking().first());
        assertTrue(store.logout().toBlocking().first());
        assertFalse(store.isLoggedIn().toBlocking().first());
        assertEquals("0", store.getUid().toBlocking().first());
    }

    @Test
    public void savedCitiesReplaceTheStoredList() {
        final CityStore store = new DataManagerImpl().getUserLocalStore();
        store.saveCities(Arrays.asList(new City(1, "武汉", "湖北"), new City(2, "长沙", "湖南")));
        await("two cities stored", () -> store.getCities().toBlocking().first().size() == 2);
        store.saveCities(Arrays.asList(new City(3, "成都", "四川")));
        // Waiting for a size of 1 proves replacement: appending would have left three cities.
        await("the list replaced", () -> store.getCities().toBlocking().first().size() == 1);
        List<City> cities = store.getCities().toBlocking().first();
        assertEquals(3, cities.get(0).getId());
        assertEquals("成都", cities.get(0).getCity());
        assertEquals("四川", cities.get(0).getProvince());
    }
}
