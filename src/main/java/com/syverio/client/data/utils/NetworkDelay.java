/*
 * Holds one network probe result for a server host: a delay string, a packet-loss percentage and a
 * passed flag derived from it.
 */
package com.syverio.client.data.utils;

public class NetworkDelay {
	private String serverHost;
	private String delay;
	private float lostPackage;
	private boolean isPassed;
	
	public NetworkDelay(){
		
	}
	
	public NetworkDelay(String host){
		this.setServerHost(host);
	}
	
	public String getServerHost() {
		return serverHost;
	}
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	public String getDelay() {
		return delay;
	}
	public void setDelay(String delay) {
		this.delay = delay;
	}
	public float getLostPackage() {
		return lostPackage;
	}
	/**
	 * "100%" marks the probe not passed and anything else, null included, passed; a value ending
	 * in "%" is parsed without it, e.g. "12.5%" gives 12.5, and other text leaves lostPackage as
	 * it was.
	 */
	public void setLostPackage(String lostPackageStr) {
		if("100%".equalsIgnoreCase(lostPackageStr)){
			this.isPassed = false;
		}else{
			this.isPassed = true;
		}
		if(lostPackageStr != null && lostPackageStr.length() > 0){
			if("%".equals(lostPackageStr.substring(lostPackageStr.length() - 1))){
				lostPackageStr = lostPackageStr.substring(0, lostPackageStr.length() -1);
				try {
					this.lostPackage = Float.valueOf(lostPackageStr);
				} catch (NumberFormatException e) {
					// not a number, keep the previous value
				}
			}
		}
	}
	public boolean getIsPassed() {
		return isPassed;
	}
	public void setIsPassed(boolean isPassed) {
		this.isPassed = isPassed;
	}	
}
