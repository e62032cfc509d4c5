/*
 * Returns the text after a URL's last slash, or an empty string otherwise.
 */
package a;

public class Url {

	public static String getFileName(String url)
	{
		String result="";
		
		if(url!=null)
		{
			try {
				
				int slashIdx=url.lastIndexOf('/');
				if(slashIdx>-1) result=url.substring(slashIdx+1);
				
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	
}
