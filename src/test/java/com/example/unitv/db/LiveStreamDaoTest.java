/*
 * Fills an in-memory Room database with one ordinary category, one category flagged adult and four
 * channels. It then checks that the non-adult page, count, list and position queries agree on
 * which channels count and in what order.
 */
package com.example.unitv.db;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.example.unitv.model.Category;
import com.example.unitv.model.LiveStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamDaoTest {

    private static Category category(String id, String name) {
        Category c = new Category();
        c.setCategoryId(id);
        c.setCategoryName(name);
        return c;
    }

    private static LiveStream channel(int id, int num, String categoryId) {
        LiveStream s = new LiveStream();
        s.setStreamId(id);
        s.setNum(num);
        s.setName("Canal " + id);
        s.setCategoryId(categoryId);
        return s;
    }

    @Test
    public void nonAdultPageCountAndPositionShareOneOrder() {
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        db.categoryDao().insertAll(Arrays.asList(category("1", "Notícias"), category("2", "Adultos XXX")));
        // The flag is set after insertion, which leaves channel 10, in category 2, as the only
        // adult channel.
        db.categoryDao().updateIsAdult("2", true);
        // The channels are inserted out of order: the non-adult ones sort as 15, 20, 30, by num
        // first, and 15 comes before 20 although it was inserted later.
        db.liveStreamDao().insertAll(Arrays.asList(
                channel(30, 2, "1"), channel(20, 1, "1"), channel(10, 1, "2"), channel(15, 1, "1")));

        List<Integer> page = new ArrayList<>();
        // Read as limit 2, offset 1: skipping 15 in the order 15, 20, 30 leaves 20 and 30.
        for (LiveStream s : db.liveStreamDao().getPageNonAdult(2, 1)) page.add(s.getStreamId());
        assertEquals(Arrays.asList(20, 30), page);
        assertEquals(3, db.liveStreamDao().getCountNonAdult());
        assertEquals(3, db.liveStreamDao().getAllStreamsNonAdult().size());
        // The unfiltered query still includes the adult channel 10.
        assertEquals(4, db.liveStreamDao().getAll().size());
        // Positions are zero-based in that same order, so 30 is at 2 and 15 at 0.
        assertEquals(2, db.liveStreamDao().getChannelPositionNonAdult(30));
        assertEquals(0, db.liveStreamDao().getChannelPositionNonAdult(15));
        assertEquals(-1, db.liveStreamDao().getChannelPositionNonAdult(10)); // adulto
        assertEquals(-1, db.liveStreamDao().getChannelPositionNonAdult(99)); // ausente
        db.close();
    }
}
