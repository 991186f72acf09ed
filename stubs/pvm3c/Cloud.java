// Stand-in for the pvm3c cloud server, which is not part of this project: keeps deployments in memory.
package pvm3c;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.peldevan.json.JsonA;
import com.peldevan.json.JsonO;
import com.peldevan.suwen.SuwenServlet;
import com.peldevan.suwen.annotation.Param;
import com.peldevan.suwen.annotation.Path;
import com.peldevan.suwen.annotation.Post;

@Path("cloud")
public class Cloud {
	private static final Map<String,Set<String>> activities=new HashMap<>();

	public static void main(String[] args) throws Exception {
		Server server=new Server(80);
		new ServletContextHandler(server,"/pvm3c").addServlet(SuwenServlet.class,"/*").setInitParameter("handlers","pvm3c.Cloud");
		server.start();
	}

	@Post("deployProcess")
	public String deployProcess(@Param("procd") String procd) {
		System.out.println("deployProcess "+procd);
		if(procd==null||procd.isEmpty())return "failure";
		String depid="dep"+(activities.size()+1);
		activities.put(depid,new HashSet<>());
		return depid;
	}

	@Post("addActivity")
	public String addActivity(@Param("actinfo") String actinfo) {
		System.out.println("addActivity "+actinfo);
		JsonA array=new JsonA(actinfo);
		for(int i=0;i<array.size();i++){
			JsonO act=array.getJsonO(i);
			Set<String> nodes=activities.get(act.getString("depidf"));
			if(nodes==null)return "failure";
			nodes.add(act.getString("nodeid"));
		}
		return "success";
	}

	@Post("addTranscation")
	public String addTranscation(@Param("transinfo") String transinfo) {
		System.out.println("addTranscation "+transinfo);
		JsonA array=new JsonA(transinfo);
		for(int i=0;i<array.size();i++){
			JsonO tran=array.getJsonO(i);
			Set<String> nodes=activities.getOrDefault(tran.getString("depidf"),new HashSet<>());
			if(!nodes.contains(tran.getString("fromnidf"))||!nodes.contains(tran.getString("tonidf")))return "failure";
		}
		return "success";
	}
}
