/*
 * Cuts a fixed path down to the folder above WEB-INF and prints "\report", after first printing
 * its index.
 */
package bios.report.user.demo.cell;

public class test {

	public static void main(String[] args)
	{
		String path = "\\D:\\demo_user\\DemoServer\\webapps\\report\\WEB-INF\\lib";
		
		String folder = path.substring(1,path.lastIndexOf("WEB-INF")-1);
		
		System.out.println(folder.lastIndexOf("\\"));
		
		folder = folder.substring(folder.lastIndexOf("\\"));
		
		System.out.println(folder);
	}
	
}
