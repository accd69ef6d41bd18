/*
 * Orders name-value pairs by name, then by value when names are equal; for example (a,2) comes
 * before (b,1), and (a,1) before (a,2).
 */
package cn.telvebex.gamebilling.request;

import java.util.Comparator;

import org.apache.http.NameValuePair;

class NVPComparator implements Comparator<NameValuePair>
{

	@Override
	public int compare(NameValuePair nvp1, NameValuePair nvp2) {
		int temp = nvp1.getName().compareTo(nvp2.getName());
		if(temp==0)
			temp = nvp1.getValue().compareTo(nvp2.getValue());
		return temp;
	}

}
