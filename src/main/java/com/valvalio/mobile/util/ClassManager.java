/*
 * Reports whether a class, its directly implemented interfaces or any superclass declares a field
 * without the final modifier. It climbs the superclass chain recursively until getSuperclass
 * returns null.
 */
package com.valvalio.mobile.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ClassManager {
    
    private static String FINAL = "final";
    
    public static boolean checkExistField(Class<?> clazz) {
       
        if( isExistField(clazz) ) {
            return true;
        }
        
        Class<?>[] classes = clazz.getInterfaces();
        // Interfaces are checked only one level deep; their own superinterfaces are not visited.
        for( Class<?> intClass : classes ) {
            if( isExistField(intClass) ) {
                return true;
            }
        }
        if( clazz.getSuperclass() != null && checkExistField(clazz.getSuperclass()) ) {
            return true;
        }
        return false;
    }
    
    public static boolean isExistField(Class<?> clazz) {
        Field[] fields = clazz.getDeclaredFields();
        for( Field field : fields ) {
            // Static non-final fields count too, so TestClass returns true.
            String modifier = Modifier.toString(field.getModifiers());
            if( !modifier.contains(FINAL) ) {
                return true;
            }
        }
        return false;
    }
    
    public static void main(String[] args) {
        checkExistField(TestClass.class);
    }
    
}
