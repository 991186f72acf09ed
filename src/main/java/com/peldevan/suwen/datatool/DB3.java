/*
 * Runs SQL over a new JDBC connection for each call, using the url key of the db resource bundle.
 * Results come back as a JsonA of JsonO rows keyed by column label. Every helper goes through
 * query, so all statements are prepared with positional ? parameters, and any SQLException is
 * rethrown as a RuntimeException.
 */
package com.peldevan.suwen.datatool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import com.peldevan.json.JsonA;
import com.peldevan.json.JsonO;

public class DB3 {

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(ResourceBundle.getBundle("db").getString("url"));
	}

	public static JsonA query(String sql,Object... values) {
		JsonA rows=new JsonA();
		try(Connection conn=connect();PreparedStatement ps=conn.prepareStatement(sql)){
			for(int i=0;i<values.length;i++)ps.setObject(i+1,values[i]);
			// Updates and other statements without a result set make execute return false, which
			// gives an empty array.
			if(!ps.execute())return rows;
			ResultSet rs=ps.getResultSet();
			ResultSetMetaData meta=rs.getMetaData();
			while(rs.next()){
				JsonO row=new JsonO();
				// Every value is stored as a string, so numbers come back quoted; a SQL NULL makes
				// put drop the key, so that column is absent from the row.
				for(int i=1;i<=meta.getColumnCount();i++)row.putQuoted(meta.getColumnLabel(i),rs.getString(i));
				rows.add(row);
			}
			return rows;
		}catch(SQLException e){
			throw new RuntimeException(e);
		}
	}

	public static String getLongString(String sql,Object... values) {
		try(Connection conn=connect();PreparedStatement ps=conn.prepareStatement(sql)){
			for(int i=0;i<values.length;i++)ps.setObject(i+1,values[i]);
			ResultSet rs=ps.executeQuery();
			// Only the first column of the first row is read; when there is no row the result is
			// an empty string.
			return rs.next()?rs.getString(1):"";
		}catch(SQLException e){
			throw new RuntimeException(e);
		}
	}

	public static void saveLongString(String sql,String value) {
		query(sql,value);
	}

	public static void update(String sql,Object... values) {
		query(sql,values);
	}

	public static String getNewID(String table,int step) {
		// The id is read after the update, so a stored id of 10 with step 5 returns "15"; if the
		// table has no pvm_id row, the result is empty and getJsonO(0) throws.
		return query("select id from final table(update pvm_id set id=id+? where tname=?)",step,table).getJsonO(0).getString("id");
	}

	/** A key value that starts with insert_ is a new row; the rawFields go in as SQL, the rest as parameters. */
	public static void saveJsonOToDB(JsonO data,String table,String key,String rawFields) {
		List<String> values=new ArrayList<>();
		String columns="",marks="";
		for(String field:data.keySet()){
			String value=data.getString(field);
			columns+=","+field;
			// Wrapping both sides in commas matches whole names only, so rawFields "ts,now"
			// matches the field ts but not t.
			if((","+rawFields+",").contains(","+field+","))marks+=","+value;
			else{
				marks+=",?";
				values.add(field.equals(key)?value.replaceFirst("^insert_",""):value);
			}
		}
		// For {id:'insert_7',name:'x'} with key id, this runs merge into t(id,name) key(id)
		// values(?,?) with 7 and x; merge updates the row with that key or inserts it.
		query("merge into "+table+"("+columns.substring(1)+") key("+key+") values("+marks.substring(1)+")",values.toArray());
	}
}
