/*
 * Hands out increasing integer offsets over TCP, one request per connection. startService binds
 * the port and loops on accept: a line holding a number n gets the current counter back, and then
 * the counter grows by n. The line "stop" closes the server and returns. stop sends that line to
 * localhost.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class UniqueDPLService {

	public void startService(int port) {
		ServerSocket MyService;
		// Local to this call, so every newly started service counts from 0.
		int current = 0;
		Socket clientSocket = null;
		try {
			MyService = new ServerSocket(port);
		} catch (IOException e) {
			String message = "Unable to start service for Unique DPL on port" + port
					+ ". Likely another service is using it";
			System.err.println(message);
			return;
		}
		while (true) {
			try {
				clientSocket = MyService.accept();
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			try {
					BufferedReader input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

					String line = input.readLine();
					if("stop".equals(line)) {
						input.close();
						clientSocket.close();
						MyService.close();
						return;
					}
					int size = Integer.parseInt(line);
					BufferedWriter output = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
					// The reply is sent before the add and has no line end; when every request is
					// 1, clients get 0, 1, 2 and so on.
					output.write(current + "");
					output.flush();
					clientSocket.close();
					current += size;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				try {
					clientSocket.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stop(int port) {
		Socket clientSocket;
		try {
			clientSocket = new Socket("localhost", port);
			BufferedWriter output = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
			output.write("stop\n");
			output.flush();
			output.close();
			clientSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
}
