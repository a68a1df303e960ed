/*
 * Unit tests for the CollectMap Hive UDF: a list of strings in, a map of counts per distinct
 * element out. Argument checks and null input are also covered.
 */
package com.telvilia.dp.dw.udfs

import java.util.Arrays.asList

import org.apache.hadoop.hive.ql.exec.{UDFArgumentException, UDFArgumentLengthException}
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF.{DeferredJavaObject, DeferredObject}
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory.writableStringObjectInspector
import org.apache.hadoop.hive.serde2.objectinspector.{MapObjectInspector, ObjectInspector, ObjectInspectorFactory}
import org.apache.hadoop.io.Text
import org.junit.Assert._
import org.junit.Test

class CollectMapTest {

  val listOI: ObjectInspector = ObjectInspectorFactory.getStandardListObjectInspector(writableStringObjectInspector)

  /**
   * Uses a fresh UDF each call and runs initialize before evaluate, so evaluate has its inspector.
   * Returns the output map inspector with the result, since the map can only be read through it.
   */
  def run(list: AnyRef): (MapObjectInspector, AnyRef) = {
    val udf = new CollectMap
    val oi = udf.initialize(Array(listOI)).asInstanceOf[MapObjectInspector]
    (oi, udf.evaluate(Array[DeferredObject](new DeferredJavaObject(list))))
  }

  @Test def countsEachDistinctElement(): Unit = {
    // With ["a","b","a"], there are two distinct keys: "a" seen twice and "b" once.
    val (oi, result) = run(asList(new Text("a"), new Text("b"), new Text("a")))
    assertEquals(2, oi.getMapSize(result))
    assertEquals(2, oi.getMapValueElement(result, "a"))
    assertEquals(1, oi.getMapValueElement(result, "b"))
  }

  @Test def rejectsBadArgumentsAndPassesNull(): Unit = {
    // Two arguments must fail on count. A non-list argument must fail with a plain argument error.
    // A null list must give null.
    try { new CollectMap().initialize(Array(listOI, listOI)); fail() } catch { case _: UDFArgumentLengthException => }
    try { new CollectMap().initialize(Array(writableStringObjectInspector)); fail() } catch {
      case e: UDFArgumentException => assertFalse(e.isInstanceOf[UDFArgumentLengthException])
    }
    assertNull(run(null)._2)
  }
}
