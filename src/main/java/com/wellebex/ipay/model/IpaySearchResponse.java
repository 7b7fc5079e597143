/*
 * Plain mutable bean for one record of a search result, filled per "|"-separated segment by
 * parseSearchReturn in the tests.
 */
package com.wellebex.ipay.model;

/**
 * 查询返回结果中的一条记录
 */
public class IpaySearchResponse {
	/** 银行类型 */
	private String bankType;
	/** 订单号 */
	private String orderNo;
	/** 支付日期 */
	private String payDate;
	/** 金额 */
	private String totalFee;
	/** 错误码 */
	private String errorCode;
	/** 是否支付成功 */
	private boolean success;

	public String getBankType() {
		return bankType;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	/**
	 * The tests expect this to be filled from a record's PAYMENT_CODE field.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Defaults to false when never set; the tests expect isSuccess=Y to give true and N false.
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
