/*
 * Holds one address search hit and builds a display address of the form "given family" <address>
 * from it.
 */
package valdator.roi.ejb.common;

public class MailSearchBean {
	
	private String firstName = null;
	private String name = null;
	private String mailAddress = null;
	private String completeAddress = null;
	
	public String getFirstName(){
		return firstName;
	}
	
	public void setFirstName(String firstName){
		this.firstName = firstName;
	}

	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getMailAddress(){
		return mailAddress;
	}
	
	public void setMailAddress(String mailAddress){
		this.mailAddress = mailAddress;
	}
	
	public String getCompleteAddress(){
		if(completeAddress == null){
			String tmpCompleteAddress = "";
			int startIndex = mailAddress.lastIndexOf("<");
			int endIndex = mailAddress.lastIndexOf(">");
			if(startIndex >= 0 && startIndex < endIndex){
				firstName = mailAddress.substring(0, startIndex).trim();
				mailAddress = mailAddress.substring(startIndex + 1, endIndex).trim();
				if(firstName.startsWith("\"")){
					firstName = firstName.substring(1).trim();
				}
				if(firstName.endsWith("\"")){
					firstName = firstName.substring(0, firstName.lastIndexOf("\"")).trim();
				}
			}

			if(firstName != null){
				tmpCompleteAddress += firstName;
			}
			
			if(name != null){
				tmpCompleteAddress = tmpCompleteAddress.trim();
				if(tmpCompleteAddress.length() > 0){
					tmpCompleteAddress += " ";
				}
				tmpCompleteAddress += name;
			}

			String mailPart = "";
			if(mailAddress != null){
				mailPart += mailAddress;
			}
			
			tmpCompleteAddress = tmpCompleteAddress.trim();
			mailPart = mailPart.trim();
			
			if(tmpCompleteAddress.length() > 0){
				tmpCompleteAddress = "\"" + tmpCompleteAddress + "\" ";
				mailPart = "<" + mailPart  + ">";
			}

			completeAddress = tmpCompleteAddress + mailPart;
			
		}
		return completeAddress;
	}
	
	public void setCompleteAddress(String completeAddress){
		this.completeAddress = completeAddress;
	}
}
