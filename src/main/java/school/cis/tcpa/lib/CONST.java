/*
 * Collects app-wide constants: server endpoint URLs, shared preference keys and local database
 * names, on top of what apiCONST supplies. Every URL is built once when the class loads.
 */
package school.cis.tcpa.lib;

import school.cis.api.apiCONST;

public class CONST extends apiCONST {
	/**
	 * The "cis.server" system property overrides the default base address; all endpoints except
	 * sendMsg are built from it.
	 */
	private static final String server_ip = System.getProperty("cis.server", "http://203.0.113.10/");
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final class apiURL {
		private static final String api_server_ip = server_ip
				+ "tcpa/apig/";
		public static final String getStatus = api_server_ip + "register2.php";
		public static final String register = api_server_ip + "register.php";
		/**
		 * sendMsg takes its base from a separate "cis.server2" property and path, not from
		 * api_server_ip.
		 */
		public static final String sendMsg = System.getProperty("cis.server2", "http://203.0.113.11/") + "tcpa/3z_pro/receive.jsp";
		public static final String getMsg = api_server_ip + "mlist.php";
		public static final String setMsgRead = api_server_ip + "mread.php";
		public static final String setAllMsgRead = api_server_ip + "mreadall.php";
		public static final String getContacts = api_server_ip + "contacts.php";
		public static final String delMsg = api_server_ip + "delmesg.php";
	}

	public static final class spKEY {
		/**
		 * id and name are written at sign-in; msgid holds the newest stored message id, used as
		 * the starting point of each fetch.
		 */
		public static final String id = "uid";
		public static final String name = "name";
		public static final String msgid = "mid";
		public static final String getContact = "getContact";
	}
	
	public static final class db {
		public static final String name = "cis.db";
		public static final String Table_contacts = "contacts";
		public static final String Table_messages = "messages";
		/**
		 * Database schema version used with the name above.
		 */
		public static final int version = 1;
	}
}
