/*
 * Category row built from the server's JSON and stored by Room; the generated id is the key, while
 * categoryId is the server's string id that streams refer to.
 */
package com.example.unitv.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * Categoria do painel (ao vivo, filmes ou séries); isAdult é calculado na sincronização.
 */
@Entity(tableName = "Category", indices = {@Index("categoryId")})
public class Category {
    // Local key only: an insert with id 0 gets a new value, so the same server category inserted
    // twice makes two rows.
    @PrimaryKey(autoGenerate = true)
    private int id;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("category_name")
    private String categoryName;
    // The column default makes rows inserted without a value count as non-adult.
    @ColumnInfo(defaultValue = "0")
    private boolean isAdult;

    public Category() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public boolean isAdult() { return isAdult; }
    public void setAdult(boolean adult) { this.isAdult = adult; }
}
