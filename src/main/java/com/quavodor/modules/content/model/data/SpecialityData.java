/*
 * Empty class with no fields or methods; Speciality holds a list of its instances.
 */
package com.quavodor.modules.content.model.data;

public class SpecialityData  {

}
