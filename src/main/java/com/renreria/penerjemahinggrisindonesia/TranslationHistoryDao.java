/*
 * Room access for history rows; its single declared call inserts one row.
 */
package com.renreria.penerjemahinggrisindonesia;

import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface TranslationHistoryDao {

    @Insert
    void insertTranslationHistory(TranslationHistory translationHistory);
}
