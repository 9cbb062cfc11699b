/*
 * Plain bean holding two float row figures and a Roles reference, each read and written through
 * getter and setter pairs.
 */
package com.quavorio.musiclife.airable.bean;

import java.util.ArrayList;

public class AmazonConcurrency
{
		private float rowsCount;
		private float rowsVersion;
		Roles RolesObject;      //declared object of "Roles" object
		/**
		 * Starts as an empty list for each instance.
		 */
		ArrayList<Object> rows = new ArrayList<Object>();
		
		public Roles getRoles() {
			return RolesObject;
		}
		public float getRowsCount() {
			return rowsCount;
		}
		public float getRowsVersion() {
			return rowsVersion;
		}
		/**
		 * Stores the given reference itself, null included, in the field that getRoles returns.
		 */
		public void setRoles(Roles roles) {
			RolesObject = roles;
		}
		public void setRowsCount(float rowsCount) {
			this.rowsCount = rowsCount;
		}
		public void setRowsVersion(float rowsVersion) {
			this.rowsVersion = rowsVersion;
		} 


}
