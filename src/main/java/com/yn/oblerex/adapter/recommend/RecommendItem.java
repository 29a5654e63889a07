/*
 * Holds the data for one card in a recommend list: its position, an optional component, question
 * card, collocation and weather info, and a delete-mode flag. Every field is set and read through
 * plain accessors, and any field left unset stays null, 0 or false. Only position and collocation
 * take part in equality and hashing.
 */
package com.yn.oblerex.adapter.recommend;

import com.yn.oblerex.activity.recommend.QuestionCard;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.Component;
import com.yn.oblerex.data.bean.WeatherInfo;

/**
 * 用于显示在推荐列表中一项
 * 里面包含卡片item的必要信息
 */
public class RecommendItem {
    private Component component;
    private int position;
    private QuestionCard questionCard;
    private Collocation collocation;
    private WeatherInfo weatherInfo;
    private boolean deleteMode;

    public Component getComponent() {
        return component;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setQuestionCard(QuestionCard questionCard) {
        this.questionCard = questionCard;
    }

    public void setCollocation(Collocation collocation) {
        this.collocation = collocation;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public void setWeatherInfo(WeatherInfo weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    public int getPosition() {
        return position;
    }

    public Collocation getCollocation() {
        return collocation;
    }

    public QuestionCard getQuestionCard() {
        return questionCard;
    }

    /**
     * Equality uses only position and collocation. Component, question card, weather info and
     * delete mode are ignored, so items that differ only in those compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecommendItem that = (RecommendItem) o;

        if (position != that.position) return false;
        return collocation != null ? collocation.equals(that.collocation) : that.collocation == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal items hash alike; position 2 with no
        // collocation gives 31 * 2 + 0 = 62.
        int result = position;
        result = 31 * result + (collocation != null ? collocation.hashCode() : 0);
        return result;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Returns the same value as getPosition.
     */
    public int getPositionOrder() {
        return getPosition();
    }
}
