/*
 * Serializable grouping of one LotteryMarketProducts with two LotteryMarketLWinner values, winner
 * and last_winner.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

public class LotteryMarketBean implements Serializable {
	private static final long serialVersionUID = 6006744979658171465L;
	private LotteryMarketProducts products;
	/**
	 * winner and last_winner share one type, so the same reading code can handle either. Each is
	 * null until its setter runs.
	 */
	private LotteryMarketLWinner winner;
	private LotteryMarketLWinner last_winner;
	
	public LotteryMarketProducts getProducts() {
		return products;
	}
	public void setProducts(LotteryMarketProducts products) {
		this.products = products;
	}
	public LotteryMarketLWinner getWinner() {
		return winner;
	}
	public void setWinner(LotteryMarketLWinner winner) {
		this.winner = winner;
	}
	public LotteryMarketLWinner getLast_winner() {
		return last_winner;
	}
	public void setLast_winner(LotteryMarketLWinner last_winner) {
		this.last_winner = last_winner;
	}
}
