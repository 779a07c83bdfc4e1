package bios.report.user.demo.cell;

public class test {

	public static void main(String[] args)
	{
		String a = "\\D:\\demo_user\\DemoServer\\webapps\\report\\WEB-INF\\lib";
		
		// Drops the first character and the separator before WEB-INF, leaving
		// D:\demo_user\DemoServer\webapps\report.
		String aa = a.substring(1,a.lastIndexOf("WEB-INF")-1);
		
		System.out.println(aa.lastIndexOf("\\"));
		
		aa = aa.substring(aa.lastIndexOf("\\"));
		
		System.out.println(aa);
	}
	
}
