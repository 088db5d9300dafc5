package com.peldaria.enterprise.tool.dpl.provided;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 
 * This class implements an IP manager on a per-thread-group basis. This allows
 * to change the source IP address to bind to on a per-thread-group basis.
 * 
 * The address to use is read from the "InetAddress" entry of the thread
 * group's locker. Hosts on localhost are never rebound.
 * 
 */
public class IPManager {

	// create a map that gives each thread group a local dataset
	static TheLocker locker = new TheLocker();
	
	static public InetAddress getAddress(String iface,InetAddress inputAddr) {

			InetAddress addr = null;
			// dont allow binding to 127.0.0.1
			if(!iface.contains("localhost") &&
					!iface.contains("127.0.0.1")){
			if (locker.containsKey("InetAddress")) {
				addr = (InetAddress) locker.get("InetAddress");
			}
			else {
				addr = inputAddr;
			}
		}

		return (addr);
	
	}
	
	static public void bind(String iface,InetSocketAddress socketAddr,Socket sock) throws IOException{
		// dont allow binding to 127.0.0.1
		if(!iface.contains("localhost") &&
				!iface.contains("127.0.0.1")){
			if (locker.containsKey("InetAddress")) {
				InetAddress addr = (InetAddress) locker.get("InetAddress");
				// With no requested socket address, port 0 lets the system pick a free local port
				// on the chosen address.
				if(socketAddr==null){
					InetSocketAddress sockAddr =
						new InetSocketAddress(addr,0);
					sock.bind(sockAddr);
				} else {
					// Keeps the requested port but replaces its address with the thread group's
					// address.
					InetSocketAddress sockAddr =
						new InetSocketAddress(addr,socketAddr.getPort());
					sock.bind(sockAddr);
				}

			}	else {
				// Without a stored address, the socket is bound only when a socket address was
				// given, otherwise left unbound.
				if(socketAddr!=null){
					sock.bind(socketAddr);
				}
			}
		}
		
	}

}
