/*
 * Starts the in-memory cloud and the web app under Jetty on port 18093, then drives the pvm
 * endpoints over HTTP. It saves a design, reloads it, resaves it as version 2, searches, deploys,
 * and checks the failure answers. Later steps use the proid from the first save, so the steps must
 * run in order.
 */
package com.peldevan.pvm3;

import static org.junit.Assert.assertEquals;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

import com.peldevan.json.JsonA;
import com.peldevan.json.JsonO;

public class PvmDeployTest {

	private static String post(String job,String name,String value) {
		HttpProxy http=new HttpProxy("http://localhost:18093/pvm3/pvm/"+job);
		http.addPostParam(name,value);
		return http.send();
	}

	@Test
	public void savesListsAndDeploys() throws Exception {
		// Cloud.main starts its own Jetty server on port 80 and returns once that server is
		// started.
		pvm3c.Cloud.main(null);
		Server server=new Server(18093);
		new WebAppContext(server,"src/main/webapp","/pvm3");
		server.start();
		JsonO pro=new JsonO(post("save","json","{id:'',name:'Leave',code:'leave',version:'1',nodes:[{nodeid:'n1',xtype:'start',x:1,"
				+"xlines:[{target:'n2'},{target:'n3',isDash:true}]},{nodeid:'n2',xtype:'end',who:'me'},{nodeid:'n3',xtype:'note'}]}"));
		String proid=pro.getString("proid");
		assertEquals("Leave,1",pro.getString("msg"));
		pro=new JsonO(post("detail","proid",proid));
		pro.put("version","2");
		// Saving a design that already has an id keeps the same proid.
		assertEquals(proid,new JsonO(post("save","json",pro.toString())).getString("proid"));
		assertEquals("[]",post("proinfo","keywords","no such design"));
		assertEquals("{\"success\":true,\"msg\":\"Leave\"}",post("deploy","proid",proid));
		JsonA rows=new JsonA(post("proinfo","keywords","eav"));
		JsonO row=rows.getJsonO(rows.size()-1);
		// The last matching row must show the resaved version 2, marked as deployed.
		assertEquals(proid+" 2 1",row.getString("proid")+" "+row.getString("version")+" "+row.getString("deployed"));
		// An unknown proid gives success false with an empty message.
		assertEquals("{\"success\":false,\"msg\":\"\"}",post("deploy","proid","-1"));
		// Nothing listens on port 1; the test expects send to return "failure" rather than throw.
		assertEquals("failure",new HttpProxy("http://localhost:1/").send());
		server.stop();
	}
}
