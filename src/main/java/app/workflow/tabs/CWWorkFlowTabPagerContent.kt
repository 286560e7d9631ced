/*
 * Renders the four pages of a horizontal pager for a workflow tab's settings form, drawing each
 * page from the page index the pager supplies. Every page stacks its widgets in a column and fills
 * them from the shared viewModel and from the string lists passed to the constructor. Each user
 * action is wired to a TabItemClickHandler that holds the same viewModel and listener plus an
 * integer code. The twelve codes 0 through 11 are each used exactly once, so that code alone tells
 * which control fired. Page indexes outside 0 to 3 render nothing.
 */
package app.workflow.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.EmptyClickHandler
import app.ui.config.AdvancedConfigView
import app.ui.config.ItemList
import app.ui.config.SelectableList
import app.ui.config.TextFieldLayout

/**
 * Each list feeds particular pages: titles feeds page 0, labels page 1, hints and footers page 2,
 * and notes page 3. contents is shared by the item lists on pages 0, 1 and 2.
 */
class CWWorkFlowTabPagerContent(
    val viewModel: CWWorkFlowTabState,
    val titles: List<String>,
    val listener: TabActionHandler,
    val contents: List<String>,
    val labels: List<String>,
    val hints: List<String>,
    val footers: List<String>,
    val notes: List<String>
) : PagerContent {

    /**
     * Called by the pager for each visible page. It emits composables only and returns nothing, so
     * everything the page shows comes from the constructor lists and the viewModel values read
     * here.
     */
    @Composable
    override fun PagerScope.invoke(int: Int) {
        // This when has no else branch. If the pager is given more than four pages, the extra
        // pages compose as empty; for example, index 4 matches no branch.
        when (int){
            0 ->{
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ){
                    // Handlers are wrapped in remember keyed on viewModel and listener. The same
                    // handler object then survives recompositions, and a new one is built only
                    // when either key changes. This field's handler carries code 0.
                    TextFieldLayout.Field(1,
                        viewModel.titleHeading(),
                        titles,
                        true,
                        TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp),
                        onItemSelected = remember(viewModel,listener) { TabItemClickHandler(viewModel,listener,0) }
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    // The list shows the current titleText value next to the shared contents
                    // labels. Picks are reported with code 5, which separates them from the code 0
                    // heading field above.
                    ItemList.Items(
                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp),
                        textState = viewModel.titleText.value,
                        contents,
                        TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        remember(viewModel,listener) { TabItemClickHandler(viewModel, listener, 5) },
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    // The switch label and state come from setting0Title and setting0Value. The
                    // two switch callbacks report codes 6 and 7. setting0Listener is remembered
                    // with no keys, so it is created once when this page enters composition and
                    // then kept.
                    AdvancedConfigView(modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp),
                        labelStyle = TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        setting0Listener = remember { EmptyClickHandler(7) },
                        labelSetting0 = viewModel.setting0Title.value,
                        onItemSettingSwitch0 = remember(viewModel, listener){ TabItemClickHandler(viewModel, listener,6) },
                        setting0 = viewModel.setting0Value.value,
                        onItemSettingSwitch1 = remember(viewModel, listener){ TabItemClickHandler(viewModel, listener,7) },
                    )
                }
            }
            // Page 1 repeats page 0's three-widget layout but is bound to the labels list,
            // labelText and the setting1 values. Its codes are 8 to 11, so a handler can tell page
            // 1 controls from page 0 controls by code alone.
            1 ->{
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ){
                    TextFieldLayout.Field(1,
                        viewModel.labelHeading(),
                        labels,
                        true,
                        TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp),
                        onItemSelected = remember(viewModel,listener) { TabItemClickHandler(viewModel,listener,8) }
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    // The list reuses contents rather than labels, so its items match page 0's.
                    // Picks are reported with code 9.
                    ItemList.Items(
                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp),
                        textState = viewModel.labelText.value,
                        contents,
                        TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        remember(viewModel,listener) { TabItemClickHandler(viewModel, listener, 9) },
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    // The EmptyClickHandler here is built with the same 7 as on page 0, while the
                    // switch callbacks use their own codes, 10 and 11.
                    AdvancedConfigView(modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp),
                        labelStyle = TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        setting0Listener = remember { EmptyClickHandler(7) },
                        labelSetting0 = viewModel.setting1Title.value,
                        onItemSettingSwitch0 = remember(viewModel, listener){ TabItemClickHandler(viewModel, listener,10) },
                        setting0 = viewModel.setting1Value.value,
                        onItemSettingSwitch1 = remember(viewModel, listener){ TabItemClickHandler(viewModel, listener,11) },
                    )
                }
            }

            // Page 2 combines a selectable hint list, a footer field and a content list, reporting
            // codes 1, 2 and 3 in that order from top to bottom. For example, a pick in the footer
            // field reaches a handler built with code 2.
            2 ->{
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ){
                    // The selection shown comes from hintItems, and the entry names come from
                    // hints. Selection changes go through the code 1 handler.
                    SelectableList.Select(
                        modifier =  Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp, end = 12.dp),
                        pageItem = viewModel.hintItems.value,
                        labels = hints,
                        style = TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        selectedListener = remember(viewModel,listener){ TabItemClickHandler(viewModel,listener,1) }
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    TextFieldLayout.Field(
                        1,
                        viewModel.footerHeading(),
                        footers,
                        true,
                        TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp, end = 12.dp),
                        onItemSelected = remember(viewModel,listener) { TabItemClickHandler(viewModel,listener,2) }
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    // This passes the same contents labels as pages 0 and 1, but the text state is
                    // contentText. Picks use code 3.
                    ItemList.Items(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp, end = 12.dp),
                        textState = viewModel.contentText.value,
                        labels = contents,
                        textStyle = TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        itemSelectListener = remember(viewModel,listener) { TabItemClickHandler(viewModel, listener, 3) }
                    )
                }
            }
            // Page 3 holds only the notes field, reporting code 4. It gets a bare Modifier, so it
            // has neither fillMaxWidth nor the 12 dp side padding used on the other pages.
            3 ->{
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ){
                    TextFieldLayout.Field(
                        1,
                        viewModel.noteHeading(),
                        notes,
                        true,
                        TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 14.sp
                        ),
                        modifier = Modifier,
                        onItemSelected = remember(viewModel,listener) { TabItemClickHandler(viewModel,listener,4) }
                    )
                }
            }
        }
    }
}
