/*
 * HTTP endpoints under "pvm" that keep process definitions as JSON text in the proinfo column of
 * pvm_process and deploy them. save writes the row and the JSON, detail reads the JSON back, and
 * proinfo returns a query template. deploy rebuilds the definition from the stored JSON and pushes
 * it in three HTTP posts: the process, then its activities, then its transitions. Only after all
 * three succeed is the row marked deployed.
 */
package com.peldevan.pvm3;

import com.peldevan.json.JsonA;
import com.peldevan.json.JsonO;
import com.peldevan.json.SAXParse;
import com.peldevan.suwen.annotation.Param;
import com.peldevan.suwen.annotation.Path;
import com.peldevan.suwen.annotation.Post;
import com.peldevan.suwen.datatool.DB3;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import javax.servlet.ServletRequest;

@Path("pvm")
public class PvmDeploy {

	
	@Post("proinfo")
	public String getAllProInfo() {
		// The query is not run here; it is returned as text behind a "@tpl(proid):" prefix, and
		// its ${...} block carries the keyword filter on proname and procode.
		String tpl="select proid,procode,proname,version,to_char(mtime,'yyyy-mm-dd hh24:mi:ss') as mtime,deployed from pvm_process ${where proname like '%#keywords#%' or " +
		"procode like '%#keywords#%'}";
		return "@tpl(proid):"+tpl;
	}
	
	@Post("detail")
	public String getProDetail(@Param("proid") String proid) {
		// A null proid becomes -1, so the query still gets a bound value.
		if(proid==null)proid="-1";
		String sql="select proinfo from pvm_process where proid=?";
		
		return DB3.getLongString(sql, proid);
	}
	
	
	@Post("save")
	public String save(@Param("@request") ServletRequest request) {
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		SAXParse pro=new SAXParse(request.getParameter("json"));
		String id=pro.getString("id");
		String name=pro.getString("name");
		String version=pro.getString("version");
		String code=pro.getString("code");
		
		try{
			// An empty id marks a new process. If getNewID gives 42, id becomes "insert_42":
			// saveJsonOToDB gets the prefixed form, while the stored JSON and the reply get "42".
			if(id.equals("")){
				id="insert_"+DB3.getNewID("pvm_process",1);
				pro.putQuoted("id",id.replace("insert_", ""));
			}
			// A non-numeric id throws here and ends in the catch with success false. Because proid
			// is a long, only a number is joined into the update SQL below.
			long proid=Long.parseLong(id.replace("insert_", "").trim());
			
			JsonO data=new JsonO();
			data.putQuoted("proid",id);
			data.putQuoted("proname",name);
			data.putQuoted("procode",code);
			data.putQuoted("version",version);
			data.putQuoted("mtime","current timestamp");
			data.putQuoted("deployed","0");
			DB3.saveJsonOToDB(data,"pvm_process","proid","mtime,deployed");
			
			JsonO info=new JsonO();
			info.putUnQuoted("success","true");
			info.putQuoted("proid",id.replace("insert_",""));
			info.putQuoted("msg",name+","+version);
			
			// The long JSON is written after saveJsonOToDB, so the update can find the row.
			String sql="update pvm_process set proinfo=? where proid="+proid;
			DB3.saveLongString(sql, pro.toString());
			
			return info.toString();
					
					
		}catch(Exception e){
			e.printStackTrace();
			JsonO info=new JsonO();
			info.putUnQuoted("success","false");
			
			return info.toString();
		}
		
	
	}
	
	/**
	 * Note and fold nodes add nothing. nodeid, name and code become nodeid, actnm and actcd.
	 * Layout keys (lines, xlines, x, y, xtype) and any key containing "_memo" are dropped, and
	 * every other key becomes an attrnm/attrval pair in properties.
	 */
	private void addActivity(JsonA arr,JsonO node,String depid){
		String xtype=node.getString("xtype");
		if(xtype.equals("note") || xtype.equals("fold"))return ;
		
		JsonO data=new JsonO();
		JsonA properties=new JsonA();
		data.putQuoted("depidf", depid);
		data.putQuoted("xtype",xtype);
		Iterator<String> it = node.getKeyIterator();
			while(it.hasNext()){
			String key=it.next();
			if(key.equals("nodeid")){
				data.putQuoted("nodeid", node.getString(key));
				continue;
			}
			if(key.equals("name")){
				data.putQuoted("actnm",node.getString(key));
				continue;
			}
			if(key.equals("code")){
				data.putQuoted("actcd",node.getString(key));
				continue;
			}
			if(key.equals("lines")||key.equals("xlines") || key.equals("x") || key.equals("y") || key.indexOf("_memo")!=-1 || key.equals("xtype"))continue;
			
			JsonO property=new JsonO();
			property.putQuoted("attrnm",key);
			property.putQuoted("attrval",node.getString(key));
			properties.add(property);
			
		}
			
			data.put("properties",properties);
			arr.add(data);
	}

	/**
	 * Nodes without xlines add nothing. Each line that is not dashed and whose ttype is not fold
	 * becomes a transition from this node to its target, with its sortno.
	 */
	private void addTransaction(JsonA arr,JsonO node,String depid){
		if(!node.containsKey("xlines"))return ;
		
		JsonA array=node.getJsonA("xlines");
		for(int i=0;i<array.size();i++){
			JsonO tran=array.getJsonO(i);
			if(tran.getString("isDash").equals("true") || tran.getString("ttype").equals("fold"))continue;
			
			String nodeid=node.getString("nodeid");
			
			JsonO data=new JsonO();
			data.putQuoted("transnm",tran.getString("name"));
			data.putQuoted("transcd",tran.getString("code"));
			data.putQuoted("fromnidf",nodeid);
			data.putQuoted("tonidf",tran.getString("target"));
			data.putQuoted("depidf",depid);
			data.putQuoted("sortcd", tran.getString("sortno"));
			
			arr.add(data);
		}
		
	}
	
	
	@Post("deploy")
	public String deploy(@Param("proid") String proid) {
		// The body returned by deployProcess is used as depid for every activity and transition.
		// Any failed step returns success false and leaves deployed unchanged.
		String sql="select proinfo from pvm_process where proid=?";
		
		String info=DB3.getLongString(sql, proid);
		
		JsonO pro=new JsonO(info);
		String code=pro.getString("code");
		String name=pro.getString("name");
		String version=pro.getString("version");
		
		HttpProxy http=new HttpProxy("http://localhost/pvm3c/cloud/deployProcess");
		http.addPostParam("appcd", "pvm3");
		http.addPostParam("procd", code);
		http.addPostParam("pronm", name);
		http.addPostParam("version", version);
		http.addPostParam("imgtxt", info);
		String result=http.send();
		// "failure" is the string HttpProxy.send returns when the request throws.
		if(result.equals("failure"))return "{\"success\":false,\"msg\":\""+name+"\"}";
		
		JsonA activity=new JsonA();
		JsonA transaction=new JsonA();
		JsonA array=pro.getJsonA("nodes");
		for(int i=0;i<array.size();i++){
			JsonO node=array.getJsonO(i);
			addActivity(activity,node,result);
			addTransaction(transaction,node,result);
		}
		
		// Each post needs a new HttpProxy, because send closes its client.
		http=new HttpProxy("http://localhost/pvm3c/cloud/addActivity");
		http.addPostParam("actinfo",activity.toString());
		result=http.send();
		// Only a body that is exactly "success" lets the deploy go on.
		if(! result.equals("success"))return "{\"success\":false,\"msg\":\""+name+"\"}";
		
		http=new HttpProxy("http://localhost/pvm3c/cloud/addTranscation");
		http.addPostParam("transinfo", transaction.toString());
		
		result=http.send();
		if(! result.equals("success"))return "{\"success\":false,\"msg\":\""+name+"\"}";
		
		sql="update pvm_process set deployed=1 where proid=?";
		DB3.update(sql, proid);
		return "{\"success\":true,\"msg\":\""+name+"\"}";
	}
	
}
