package com.brirolio.decode.data;

public class CodeType {

	/**
	 *错误码
	 */
	public static final String ERROR_CODE = "0";
	
	/**条码种类码
	 *0：扫码条码
	 *1：手动输入
	 *2：历史记录 
	 */
	public static final String SCAN_CODE = "0";
	public static final String INPUT_CODE = "1";
	public static final String HISTORY_CODE = "2";

	
	/**条码应用种类码
	 */
	
	public static final String OTH_APP_CODE = "000";
	
	public static final String FW_APP_CODE = "002";
	
	public static final String CAED_APP_CODE = "004";

	public static final String M_APP_CODE = "006";
	
	/**
	 * 条码类型
	 */
	
	public static final String BAR_TYPE = "BARCODE";
	
	public static final String DM_TYPE = "DMCODE";
	
	public static final String QR_TYPE = "QRCODE";
	
	public static final String EAN_TYPE = "EAN13";
		
	
	//自定义action
	public final static String FW_QUERY = "fangWei_query";
	
	public final static String CODEAPP_QUERY = "codeapp_query";
	
	public final static String CARDCODE_QUERY = "cardcode_query";
	
	public final static String HISTORY_QUERY = "history_query";
	
	public final static String HISTORY_DEL = "history_del";
	
}
