/*
 * Robolectric tests of the augmentedSkuDao table. Storing billing SkuDetails keeps a stored row's
 * canPurchase and updates its other fields. getAllSkus returns only rows of type subs while
 * getCount counts every row. A database file whose table has a different shape fails Room's schema
 * check. After each test the database singleton is cleared, so the next getDatabase builds a new
 * instance.
 */
package com.prilavex.giganticons

import com.android.billingclient.api.SkuDetails
import com.prilavex.giganticons.database.GigantIconDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() = GigantIconDatabase.setInstance(null)

    /**
     * Builds billing SkuDetails from a JSON string. Only the id, type and title vary, and the
     * title defaults so most calls give just id and type.
     */
    private fun sku(id: String, type: String, title: String = "Title") =
        SkuDetails("""{"productId":"$id","type":"$type","price":"$1","title":"$title","description":"D"}""")

    @Test
    fun putSkuDetailsKeepsAStoredRowsCanPurchase() {
        val store = GigantIconDatabase.getDatabase(app).augmentedSkuDao()
        store.putSkuDetails(sku("a", "inapp"))
        val row = store.findSku("a")!!
        assertTrue(row.canPurchase)
        // the JSON that launchPurchaseFlow reads back
        assertEquals("a", SkuDetails(row.originalJson).sku)

        // Marks the stored row unbuyable, then stores new details for the same id. The title
        // changes to the new one while canPurchase stays false.
        store.saveSku(row.copy(canPurchase = false))
        store.putSkuDetails(sku("a", "inapp", "New title"))
        assertFalse(store.findSku("a")!!.canPurchase)
        assertEquals("New title", store.findSku("a")!!.title)
        assertNull(store.findSku("unknown"))
    }

    @Test
    fun allSkusAreSubscriptionsWhileCountCountsEveryRow() {
        val store = GigantIconDatabase.getDatabase(app).augmentedSkuDao()
        // One in-app and two subscription products: getAllSkus returns only b and c, yet getCount
        // gives 3.
        listOf(sku("a", "inapp"), sku("b", "subs"), sku("c", "subs")).forEach { store.putSkuDetails(it) }
        assertEquals(listOf("b", "c"), store.getAllSkus().map { it.sku }.sorted())
        assertEquals(3, store.getCount())
    }

    @Test
    fun schemaCheckRefusesADifferentTable() {
        // Creates the database file by hand at version 1, holding a one-column augmentedSkuDetails
        // table, so Room's check of the table throws on first use.
        app.openOrCreateDatabase("giganticondatabase", 0, null).use {
            it.execSQL("CREATE TABLE augmentedSkuDetails (sku TEXT)")
            it.version = 1
        }
        val error = assertThrows(IllegalStateException::class.java) { GigantIconDatabase.getDatabase(app).augmentedSkuDao().getCount() }
        assertTrue(error.message!!.startsWith("Migration didn't properly handle augmentedSkuDetails"))
    }
}
