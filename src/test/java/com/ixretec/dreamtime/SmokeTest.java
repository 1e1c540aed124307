package com.ixretec.dreamtime;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SmokeTest extends AppTestBase {
	@Test
	public void opens() {
		MainActivity main = open(MainActivity.class);
		settle();
		System.out.println(server.received);
		assertTrue(main.findViewById(R.id.yingdao).isShown());
	}
}
