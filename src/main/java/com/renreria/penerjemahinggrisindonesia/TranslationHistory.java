/*
 * Room entity for one stored translation. Each row keeps a date-time string, the source and target
 * language, the input and output text and a favourite marker, under an id that Room assigns when
 * the row is inserted.
 */
package com.renreria.penerjemahinggrisindonesia;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class TranslationHistory {

    /**
     * With autoGenerate, a new object whose id is 0 gets the next row id on insert. TranslateTest
     * reads rows back ORDER BY id, so this id also gives insertion order.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String dateTime;
    private String inputLanguage;
    private String outputLanguage;
    private String inputText;
    private String outputText;
    /**
     * Kept as text, not as a boolean. The tests find "" on a plain translation's row and "Y" on
     * the row stored when the heart is tapped.
     */
    private String favorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getInputLanguage() {
        return inputLanguage;
    }

    public void setInputLanguage(String inputLanguage) {
        this.inputLanguage = inputLanguage;
    }

    public String getOutputLanguage() {
        return outputLanguage;
    }

    public void setOutputLanguage(String outputLanguage) {
        this.outputLanguage = outputLanguage;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getOutputText() {
        return outputText;
    }

    public void setOutputText(String outputText) {
        this.outputText = outputText;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }
}
