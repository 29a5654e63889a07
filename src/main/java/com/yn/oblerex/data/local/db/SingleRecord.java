package com.yn.oblerex.data.local.db;

/**
 * Entity of table SINGLE_RECORD (SingleRecordDao): one searched word.
 */
public class SingleRecord {
    private String word;

    public SingleRecord() {
    }

    public SingleRecord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
