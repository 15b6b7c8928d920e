/*
 * Holds the compiled selection tree Apollo uses to write and read the votePoll mutation. __root
 * selects one non-null votePoll field, binds its three arguments to operation variables and nests
 * the private __votePoll list beneath it. __votePoll is declared first so it is already built when
 * __root's initializer reads it.
 */
package de.braretix.mobile.gateway.news.generated.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.notNull

import de.braretix.mobile.gateway.news.generated.fragment.selections.PollFragmentSelections
import de.braretix.mobile.gateway.news.generated.type.GraphQLString
import de.braretix.mobile.gateway.news.generated.type.Mutation
import de.braretix.mobile.gateway.news.generated.type.Poll

public object VotePollMutationSelections {
  /**
   * Result fields for votePoll: __typename, plus the Poll fragment's selections reused from
   * PollFragmentSelections.__root rather than listed here.
   */
  private val __votePoll: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "Poll",
      possibleTypes = listOf(
        "Poll"
      )
    ).selections(
      selections = PollFragmentSelections.__root
    ).build()
  )

  /**
   * Each argument is a CompiledVariable, so values come from the operation's variables at request
   * time; the yesAnswers argument reads the variable named answers.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "votePoll",
      type = Poll.type.notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(Mutation.__votePoll_pollId)
        .value(CompiledVariable("pollId")).build(),
      CompiledArgument.Builder(Mutation.__votePoll_targetLanguage)
        .value(CompiledVariable("targetLanguage")).build(),
      CompiledArgument.Builder(Mutation.__votePoll_yesAnswers)
        .value(CompiledVariable("answers")).build()
    ))
    .selections(__votePoll).build()
  )
}
