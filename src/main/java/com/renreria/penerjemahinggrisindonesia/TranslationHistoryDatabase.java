/*
 * Room database of translation history, held as one process-wide instance that getInstance builds
 * on its first call and then reuses.
 */
package com.renreria.penerjemahinggrisindonesia;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {TranslationHistory.class}, version = 1, exportSchema = false)
public abstract class TranslationHistoryDatabase extends RoomDatabase {

    private static TranslationHistoryDatabase instance;

    public abstract TranslationHistoryDao translationHistoryDao();

    // Synchronized, so two concurrent first calls cannot build two databases. The application
    // context is passed so the kept instance holds no activity.
    public static synchronized TranslationHistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), TranslationHistoryDatabase.class, "translation_history").build();
        }
        return instance;
    }
}
