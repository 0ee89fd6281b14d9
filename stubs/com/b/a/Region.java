package com.b.a;

/** Stand-in for the tracker library's regions. */
public enum Region
{
	TW, CN
}
