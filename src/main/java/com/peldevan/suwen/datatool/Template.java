/*
 * Expands ${...} blocks in a SQL template from a parameter lookup, doubling single quotes in
 * values. A block disappears when any name in it is missing or empty.
 */
package com.peldevan.suwen.datatool;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {

	/** ${name} is its value; ${text #name#} stays, filled, only when every name in it has a value. */
	public static String apply(String tpl,Function<String,String> params) {
		Matcher part=Pattern.compile("\\$\\{(.*?)}").matcher(tpl);
		StringBuffer sql=new StringBuffer();
		while(part.find()){
			// A block without # is a bare name, so ${id} is treated as #id#.
			String text=part.group(1).contains("#")?part.group(1):"#"+part.group(1)+"#";
			Matcher name=Pattern.compile("#(\\w+)#").matcher(text);
			StringBuffer filled=new StringBuffer();
			while(filled!=null&&name.find()){
				String value=params.apply(name.group(1));
				// Setting filled to null ends the loop and blanks the whole block: with dept=A and
				// no name, "1=1${ and d='#dept#'}${ and n='#name#'}" gives "1=1 and d='A'".
				if(value==null||value.isEmpty())filled=null;
				else name.appendReplacement(filled,Matcher.quoteReplacement(value.replace("'","''")));
			}
			part.appendReplacement(sql,filled==null?"":Matcher.quoteReplacement(name.appendTail(filled).toString()));
		}
		return part.appendTail(sql).toString();
	}
}
