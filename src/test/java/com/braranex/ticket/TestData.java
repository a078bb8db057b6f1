package com.braranex.ticket;

// Shared data of the tests.
public class TestData {
	public static final String ID_CARD = "410102199003071230";

	public static UserView user() {
		UserView uv = new UserView();
		uv.setUsrId(7);
		uv.setUsrName("zhangsan");
		uv.setLinkName("张三");
		uv.setPhone("13800000000");
		uv.setIdCard(ID_CARD);
		uv.setAddress("中心路1号");
		return uv;
	}
}
