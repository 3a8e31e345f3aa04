/*
 * Room access to Category rows; updateIsAdult flags categories that the NonAdult filters of the
 * stream DAOs then read.
 */
package com.example.unitv.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.unitv.model.Category;

import java.util.List;

@Dao
public interface CategoryDao {
    @Insert
    void insertAll(List<Category> categories);

    @Query("DELETE FROM Category")
    void deleteAll();

    @Query("SELECT * FROM Category")
    List<Category> getAll();

    @Query("SELECT * FROM Category")
    List<Category> getAllForBatchUpdate();

    /**
     * Matches the server's categoryId, not the generated id, so every row with that id changes.
     */
    @Query("UPDATE Category SET isAdult = :isAdult WHERE categoryId = :categoryId")
    void updateIsAdult(String categoryId, boolean isAdult);
}
