/*
 * Holds four string settings: the two point values default to "0" and the two text values to
 * empty. ServerPrefs keeps one instance as its in-memory cache and fills it through these setters.
 */
package net.dalnebex.havanacore.server;

import java.lang.reflect.Field;

/*
 * 서버 정보
 */

public class ServerInfo {
	 
  /**
  * signup_point: 회원가입 광고 포인트
  */
  private String signupPoint = "0";
  
  public String getSignupPoint() {
    return signupPoint;
  }
  
  public void setSignupPoint(String signupPoint) {
    this.signupPoint = signupPoint;
  }
  
   /**
  * mgm_point: MGM 보상 포인트(추천인)
  */
  private String mgmPoint = "0";
  
  public String getMgmPoint() {
    return mgmPoint;
  }
  
  public void setMgmPoint(String mgmPoint) {
    this.mgmPoint = mgmPoint;
  }
  
  /**
   * term_and_condition: 이용약관
   */
  private String termAndCondition = "";
  
  public void setTermAndCondition(String termAndCondition) {
    this.termAndCondition = termAndCondition;
  }
  
  /**
   * private_policy: 개인정보 취급방침
   */
  private String privatePolicy = "";
  
  public void setPrivatePolicy(String privatePolicy) {
    this.privatePolicy = privatePolicy;
  }
  
  @Override
	public String toString() {
		StringBuilder result = new StringBuilder();
    Field[] fields = getClass().getDeclaredFields();
		result.append("{");
		// Walks every declared field through reflection, skipping the "$change" and
		// "serialVersionUID" names, and writes each as a quoted key and a quoted value. A null
		// passed to a setter therefore prints as "null". Key order follows getDeclaredFields,
		// which fixes no order.
		for(int i = 0; i < fields.length; i++) {
			if(!fields[i].getName().equals("$change") && !fields[i].getName().equals("serialVersionUID")) {
				if(i > 0)
					result.append(",");
				try {
					result.append("\"").append(fields[i].getName()).append("\":\"").append(fields[i].get(this)).append("\"");
				} catch (IllegalAccessException e) {
				}
			}
		}
		result.append("}");		
		return result.toString();
	}
}
