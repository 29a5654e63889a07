/*
 * Plain data holder for card strings, check flags and a card index.
 */
package com.yn.oblerex.activity.recommend;

public class QuestionCard {
	public String[] card;
	public boolean[] check;
	public int cardIndex;
}
