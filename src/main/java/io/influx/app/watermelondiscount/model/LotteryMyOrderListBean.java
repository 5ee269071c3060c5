/*
 * Serializable record for one LotteryMyOrderListBean entry, which LotteryMyOrderListResult
 * collects into pages. It has the same String fields as LotteryBuyHisBean except display_time, and
 * adds item_type and a winner object. Its products use LotteryMyOrderListProductsBean rather than
 * LotteryMarketProducts, so objects of the two record classes cannot share products instances.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

public class LotteryMyOrderListBean implements Serializable {
	private static final long serialVersionUID = -1313967135839460986L;
	private String id;
	private String pid;
	private String uid;
	private String period;
	private String amount;
	/**
	 * All amounts, flags and times are Strings with no parsing here. Callers convert them and must
	 * cope with null or malformed text.
	 */
	private String price_total;
	private String payment_mode;
	private String progress;
	private String status;
	private String is_winner;
	private String calc_time;
	private String calc_code;
	private String trade_no;
	private String created;
	private String paymented;
	private String updated;
	/**
	 * The nested objects start null and are stored and returned by reference.
	 */
	private LotteryMyOrderListProductsBean products;
	private LotteryUserBean users;
	/**
	 * item_type is free text; this class gives it no meaning and applies no checks.
	 */
	private String item_type;
	/**
	 * The winner object is separate from the is_winner String, and nothing here keeps the two
	 * consistent.
	 */
	private LotteryMyOrderListWinnerBean winner;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPrice_total() {
		return price_total;
	}

	public void setPrice_total(String price_total) {
		this.price_total = price_total;
	}

	public String getPayment_mode() {
		return payment_mode;
	}

	public void setPayment_mode(String payment_mode) {
		this.payment_mode = payment_mode;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIs_winner() {
		return is_winner;
	}

	public void setIs_winner(String is_winner) {
		this.is_winner = is_winner;
	}

	public String getCalc_time() {
		return calc_time;
	}

	public void setCalc_time(String calc_time) {
		this.calc_time = calc_time;
	}

	public String getCalc_code() {
		return calc_code;
	}

	public void setCalc_code(String calc_code) {
		this.calc_code = calc_code;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getPaymented() {
		return paymented;
	}

	public void setPaymented(String paymented) {
		this.paymented = paymented;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public LotteryMyOrderListProductsBean getProducts() {
		return products;
	}

	public void setProducts(LotteryMyOrderListProductsBean products) {
		this.products = products;
	}

	public LotteryUserBean getUsers() {
		return users;
	}

	public void setUsers(LotteryUserBean users) {
		this.users = users;
	}

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public LotteryMyOrderListWinnerBean getWinner() {
		return winner;
	}

	public void setWinner(LotteryMyOrderListWinnerBean winner) {
		this.winner = winner;
	}

}
