package a;

public class Url {

	/**
	 * Returns the text after the last '/'. Returns empty for null, no slash or a trailing slash.
	 */
	public static String getFileName(String URL)
	{
		String result="";
		
		if(URL!=null)
		{
			try {
				
				int slashIdx=URL.lastIndexOf('/');
				if(slashIdx>-1) result=URL.substring(slashIdx+1);
				
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	
}
