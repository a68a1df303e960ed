/*
 * A Hive generic UDF that takes one array and returns a map from each distinct element to the
 * number of times it occurs. initialize checks the single argument and keeps its list inspector in
 * listOI. evaluate then uses that inspector to copy each row's array into a Java list before
 * counting.
 */
package com.telvilia.dp.dw.udfs

import java.util

import org.apache.hadoop.hive.ql.exec.{Description, UDFArgumentException, UDFArgumentLengthException}
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorUtils
import org.apache.hadoop.hive.serde2.objectinspector.{ListObjectInspector, ObjectInspector, ObjectInspectorFactory}

import scala.collection.JavaConversions._

@Description(name = "CollectMap",
  value = "_FUNC_(list) - eliminate consecutive duplicates of list elements",
  extended = "Example:\n  > SELECT compress('a','b','b','c') FROM disneyland;\n  'a','b','c'")
class CollectMap extends GenericUDF {

  /**
   * Set by initialize and read by evaluate, so initialize must run before any row is evaluated.
   */
  var listOI: ListObjectInspector = null

  override def initialize(arguments: Array[ObjectInspector]): ObjectInspector = {

    if (arguments.length != 1) throw new UDFArgumentLengthException("compress only takes 1 arguments: List<T>")

    arguments(0) match {
      case loi: ListObjectInspector => listOI = arguments(0).asInstanceOf[ListObjectInspector]
      case _ => throw new UDFArgumentException("first argument must be a list / array")
    }

    // Declares a map of Java String keys to Java Integer values, matching the counts evaluate
    // returns.
    ObjectInspectorFactory.getStandardMapObjectInspector(
      PrimitiveObjectInspectorFactory.javaStringObjectInspector, PrimitiveObjectInspectorFactory.javaIntObjectInspector)
  }

  override def evaluate(arguments: Array[GenericUDF.DeferredObject]): AnyRef = {

    val gotList: util.List[String] = ObjectInspectorUtils.copyToStandardJavaObject(arguments(0).get, listOI).asInstanceOf[util.List[String]]

    // check for nulls
    if (gotList == null) return null

    // count occurrences of each element
    val list = gotList.toList
    // Grouping by identity counts each element: ['a','b','a'] yields {a:2, b:1}, and key order is
    // not kept.
    mapAsJavaMap(
      list.groupBy(l => l).map(t => (t._1, t._2.length))
    )
  }

  override def getDisplayString(children: Array[String]): String = {
    ""
  }
}
