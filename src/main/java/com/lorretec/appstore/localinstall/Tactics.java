/*
 * Fixed policy answers: isDelFile always returns false, isSendBroadcase always true and getsuffix
 * always null.
 */
package com.lorretec.appstore.localinstall;

import java.util.ArrayList;

public class Tactics {
	public Tactics(){
		
	}
	public boolean isDelFile(String Srcdevice, String Destdevice){
		boolean flag = false;
		 return flag;
	}
	
	public boolean isSendBroadcase(){
		return true;
	}
	public ArrayList<String> getsuffix(int classification){
		return null;
	}
	

}
