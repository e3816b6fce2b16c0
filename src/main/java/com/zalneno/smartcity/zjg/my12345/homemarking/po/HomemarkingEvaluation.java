/*
 * Serializable record of one evaluation of a homemaking order: merchant name, address and phone,
 * service item, request time, status, star rating, comment text and a visibility flag. It carries
 * the same fields as HomemakingOrder plus housekeepingService, and EvaluationPageInfo holds a list
 * of these to refresh the evaluation page. Every String starts as "", so getters return non-null
 * text unless a setter stores null.
 */
package com.zalneno.smartcity.zjg.my12345.homemarking.po;

import java.io.Serializable;

public class HomemarkingEvaluation implements Serializable{
		private String ComName = "";//商家名称
		/**
		 * housekeepingService and ComServiceField both hold a service item but are stored and set
		 * separately, so filling one leaves the other unchanged.
		 */
		private String housekeepingService = "";//家政服务项目
		private String RequestDate = "";//请求时间
		/**
		 * Kept as a String, so any conversion from stars to a number is left to the reader.
		 */
		private String Satisfaction = "";//一星到五星
		private String RowID = "";//服务请求id
		private String ComAddress = "";//商家地址
		private String ComTel = "";//商家联系电话
		private String ServiceStatus = "";//服务状态
		private String Comment = "";//用户对商家的评论
		private String ComServiceField = "";//家政服务项目
		/**
		 * Starts as false, so the entry counts as not visible until setVisable(true) is called.
		 */
		private boolean isVisable;//用于自己的订单是否可见，在关注页面中有用

		public String getComServiceField() {
			return ComServiceField;
		}

		public void setComServiceField(String comServiceField) {
			ComServiceField = comServiceField;
		}

		public String getComName() {
			return ComName;
		}

		public void setComName(String comName) {
			ComName = comName;
		}

		public String getRequestDate() {
			return RequestDate;
		}

		public void setRequestDate(String requestDate) {
			RequestDate = requestDate;
		}

		public String getRowID() {
			return RowID;
		}

		public void setRowID(String rowID) {
			RowID = rowID;
		}

		public String getComAddress() {
			return ComAddress;
		}

		public void setComAddress(String comAddress) {
			ComAddress = comAddress;
		}

		public String getComTel() {
			return ComTel;
		}

		public void setComTel(String comTel) {
			ComTel = comTel;
		}

		public String getServiceStatus() {
			return ServiceStatus;
		}

		public void setServiceStatus(String serviceStatus) {
			ServiceStatus = serviceStatus;
		}

		public String getComment() {
			return Comment;
		}

		public void setComment(String comment) {
			Comment = comment;
		}

		public String getHousekeepingService() {
			return housekeepingService;
		}

		public void setHousekeepingService(String housekeepingService) {
			this.housekeepingService = housekeepingService;
		}

		public String getSatisfaction() {
			return Satisfaction;
		}

		public void setSatisfaction(String satisfaction) {
			Satisfaction = satisfaction;
		}

		public boolean isVisable() {
			return isVisable;
		}

		public void setVisable(boolean isVisable) {
			this.isVisable = isVisable;
		}
}
